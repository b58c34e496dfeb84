/*
 * Runs two parsers through TestSupport.get against a reset stub server and checks the objects they
 * return. The evaluation test reads the first item of customer 502's evaluation, down to a nested
 * detail row. The colleague test adds four sales to department 10 before logging in and then
 * checks the order of the groups the parser builds.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Parsers whose result the screens show as it comes. */
@RunWith(RobolectricTestRunner.class)
public class CustomerParsersTest {

	/**
	 * Casts what TestSupport.get returns to Response and unwraps getResult; each caller casts that
	 * result to the type its parser yields.
	 */
	private static Object result(String url, Class<? extends JsonParser> parser) {
		return ((Response) TestSupport.get(url, parser)).getResult();
	}

	/** fastjson fills the evaluation by the entities' property names. */
	@Test
	public void evaluationFillsItsItemsAndTheirKeyValues() {
		TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		UserEvaluationItem rank = ((UserEvaluation) result(UrlHelper.makeUserEvaluation(502), UserEvaluationJsonParser.class)).getList().get(0);
		assertEquals("意向车型排名", rank.getTitle());
		assertEquals(5, rank.getType());
		assertEquals("rank", rank.getBaseData().get(0).getDataKey());
		assertEquals("1", rank.getBaseData().get(0).getDataValue());
		// getDetailData is a list of rows, each a list of key/value entries; get(1).get(1) is the
		// second entry of the second row.
		assertEquals("奥迪A4L", rank.getDetailData().get(1).get(1).getDataValue());
	}

	/** The forward screen's colleagues: grouped by the pinyin initial its letter index offers, in order, "#" last. */
	@Test
	public void colleaguesAreGroupedByPinyinInitialWithHashLast() {
		ServerState state = TestSupport.reset().state();
		synchronized (state) {
			// One name per kind of first character: a digit, a Chinese name under W, a Latin a,
			// and a Chinese name under L.
			for (String name : new String[] { "9号顾问", "王强", "amy", "吕方" }) {
				ServerState.Sales s = new ServerState.Sales();
				// newId gives each added sales record a fresh sid.
				s.sid = state.newId();
				s.did = 10;
				s.name = name;
				s.phone = s.token = "";
				state.sales.add(s);
			}
		}
		// Login comes after the sales are added, so the list that is fetched includes them.
		TestSupport.login("13800138000", "123456");
		@SuppressWarnings("unchecked")
		List<SalesGroup> groups = (List<SalesGroup>) result(UrlHelper.makeGetSalesUrl(), SalesGroupJsonParser.class);
		List<String> names = new ArrayList<String>();
		for (SalesGroup g : groups) {
			names.add(g.getGroupName());
		}
		assertTrue(names.toString(), names.indexOf("A") >= 0 && names.indexOf("A") < names.indexOf("L") && names.indexOf("L") < names.indexOf("W"));
		assertEquals("#", names.get(names.size() - 1));
		// The digit-led name is the first sales in the last group, so names that start with no
		// letter land under #.
		assertEquals("9号顾问", groups.get(groups.size() - 1).getSalesList().get(0).getSname());
	}
}
