/*
 * Sets the server password of account 1001 to a known double MD5 of "100688", then logs in with
 * the plain password. Login works only if the app hashes the same way, lowercase hex with leading
 * zeros kept. The account must then store exactly the value it sent.
 */
package com.calbedor.dealers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.server.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5Test {

	@Test
	public void loginSendsThePasswordHashedTwiceAsLowercaseHexWithItsLeadingZeros() {
		ServerState state = TestSupport.reset().state();
		// md5("100688") = 00406a4dc6fb1cac9776ca304370ffe8, and md5 of that hex:
		String stored = "0cad4c1ecd1914ac93c13d7a17380b09";
		synchronized (state) {
			state.sales(1001).password = stored;
		}
		// A non-null result is taken as a successful login.
		assertNotNull(TestSupport.login("13800138000", "100688"));
		assertEquals(stored, AccountDB.getInstance().getPwd());// the account keeps it as sent
	}
}
