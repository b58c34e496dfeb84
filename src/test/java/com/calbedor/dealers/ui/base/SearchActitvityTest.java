/*
 * Drives SearchActitvity, opened from MainActivity's search bar, and reads its two result groups,
 * pending leads and customers, as text. setUp logs in and waits until pending lead 505 is cached,
 * so searches see the synced data. type enters keywords and renders the groups as one string,
 * which the tests compare. They also check that the matched part is coloured, that a group header
 * collapses its list, and that a customer row opens CustomerDetailActivity.
 */
package com.calbedor.dealers.ui.base;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActitvityTest {

	/**
	 * The activity under test, rebuilt in every test from the intent MainActivity started.
	 */
	private SearchActitvity search;

	@Before
	public void setUp() {
		TestSupport.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		// Polls until lead 505 is in the pending cache, so the post-login sync has landed before
		// searching.
		waitUntil(() -> PendingCacheDB.getInstance().isExit(505));
		main.findViewById(R.id.searchbar).performClick();
		// Building from the intent MainActivity started gives the search screen whatever extras
		// MainActivity passes.
		search = Robolectric.buildActivity(SearchActitvity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Types the keywords; the names each group shows ("" for a hidden group), then the tip when shown. */
	private String type(String keywords) {
		((EditText) search.findViewById(R.id.etkeywords)).setText(keywords);
		// The format is pending names, a slash, then customer names, plus a slash and the tip when
		// the tip is shown. For example, "吴刚/吴刚" means one hit in each group, and "//未找到匹配的客户"
		// means both groups are hidden and the tip is showing.
		return names(R.id.rl_pending, R.id.searchpendinglist) + "/" + names(R.id.rl_contact, R.id.searchcontactlist)
				+ (search.findViewById(R.id.tvtip).getVisibility() == View.VISIBLE ? "/" + ((TextView) search.findViewById(R.id.tvtip)).getText() : "");
	}

	private String names(int header, int listId) {
		ListView list = (ListView) search.findViewById(listId);
		// A group reads "" when either its header or its list is hidden, so a collapsed group
		// counts as empty.
		if (search.findViewById(header).getVisibility() != View.VISIBLE || list.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The comma goes only between names, never before the first one.
			sb.append(sb.length() > 0 ? "," : "").append(name(list, i));
		}
		return sb.toString();
	}

	private static CharSequence name(ListView list, int i) {
		// Passing a null convertView makes the adapter inflate a fresh row, so the text read is
		// what the adapter binds for position i.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtname)).getText();
	}

	@Test
	public void findsPendingLeadsAndCustomersByNamePinyinAndPhone() {
		// A Chinese name, a pinyin fragment and a full phone number each find their matches, and
		// the phone finds the same person in both groups.
		assertEquals("黄磊/", type("黄"));
		assertEquals("/刘总", type("liu"));
		assertEquals("吴刚/吴刚", type("13911110007"));
		assertEquals("//未找到匹配的客户", type("zzz"));

		// the matched part of the note name's own pinyin is marked
		type("zong");
		Spanned shown = (Spanned) name((ListView) search.findViewById(R.id.searchcontactlist), 0);
		ForegroundColorSpan span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		// Span 1-2 covers the single character 总, the part of 刘总 whose pinyin matches "zong".
		assertEquals("刘总 1-2", shown + " " + shown.getSpanStart(span) + "-" + shown.getSpanEnd(span));

		// The first header click collapses the customer list and the second opens it again, so its
		// row can then be clicked.
		search.findViewById(R.id.rl_contact).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.searchcontactlist).getVisibility());
		search.findViewById(R.id.rl_contact).performClick();
		((ListView) search.findViewById(R.id.searchcontactlist)).performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, ((Customer) detail.getSerializableExtra("_Customer")).getCustomerId());
	}

	/** The note name, then the real name in brackets with the match marked. */
	@Test
	public void noteNamedCustomerFoundByRealNameShowsNoteNameThenName() {
		type("ly");
		Spanned shown = (Spanned) name((ListView) search.findViewById(R.id.searchcontactlist), 0);
		ForegroundColorSpan span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		// The note name comes first and the real name follows in brackets. Span 3-5 covers 刘洋,
		// whose initials match "ly".
		assertEquals("刘总(刘洋) 3-5", shown + " " + shown.getSpanStart(span) + "-" + shown.getSpanEnd(span));
	}
}
