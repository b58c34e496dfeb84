/*
 * With the stub server down, both RequestHelper GET paths, get and urlConnetGet, must throw
 * ExceptionMgr of type NETWORK_ERROR; any returned string fails the test and is shown in its
 * message.
 */
package com.calbedor.dealers.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.data.ExceptionMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

	@Test
	public void getsFailWithAnExceptionWhenTheServerCantBeReached() {
		TestSupport.reset().down = true;
		// i selects the path: 0 for get, 1 for urlConnetGet.
		for (int i = 0; i < 2; i++) {
			try {
				String reply = i == 0 ? RequestHelper.getInstance().get(UrlHelper.makeGetPendingListUrl())
						: RequestHelper.getInstance().urlConnetGet(UrlHelper.makeGetPendingListUrl());
				fail("answered \"" + reply + "\"");
			} catch (ExceptionMgr e) {
				assertEquals(ExceptionMgr.NETWORK_ERROR, e.getExceptType());
			}
		}
	}
}
