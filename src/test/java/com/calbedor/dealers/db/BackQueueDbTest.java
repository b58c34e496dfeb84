package com.calbedor.dealers.db;

import static org.junit.Assert.assertEquals;

import com.calbedor.dealers.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queues BackSyncHandler counts besides contactback: their tables are in every user's DB. */
@RunWith(RobolectricTestRunner.class)
public class BackQueueDbTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void intentionAndImportantQueuesKeepTheirRows() {
		// Logs in first: the queue singletons use the database of the logged-in user.
		TestSupport.login("13800138000", "123456");
		IntentionBackDb.getInstance().addIntention(501, "高");
		IntentionBackDb.getInstance().addIntention(501, "中");// one a customer: the newer replaces it
		ImportantBackDb.getInstance().addImportant(502, 1);
		// Two adds for customer 501 leave a single row.
		assertEquals(1, IntentionBackDb.getInstance().getCount());
		assertEquals("中", IntentionBackDb.getInstance().getAll().get(0).getCintention());
		assertEquals(1, ImportantBackDb.getInstance().getCount());
	}
}
