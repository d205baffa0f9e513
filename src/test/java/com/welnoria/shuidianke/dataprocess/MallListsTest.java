/*
 * Checks the mall's lists against the test server. MallDP lists shops by category and keyword,
 * shows a toast on an empty result, and gives the hot shops with their joined category names.
 * GoodDP gives the index services and the goods by category, and ClassifyDP gives services and
 * tasks by category. A work's comments can be read by kind, and an unknown work shows a toast.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The mall's shop lists, hot shops and services, providers by category, and a work's comments. */
public class MallListsTest extends WithServer {

	@Test
	public void shopListsHotOnesAndCategories() throws Exception {
		List<HashMap<String, Object>> shops = MallDP.getMallShop(null, "2", 0, 0, 1, context);
		assertEquals(1, shops.size());
		assertEquals("李四开发工坊", shops.get(0).get("shop_name"));
		assertEquals("1", shops.get(0).get("isEnterprise"));
		assertEquals("张三设计工作室", MallDP.getMallShop("工作室", null, 1, 1, 1, context).get(0).get("shop_name"));
		// No shop matches the keyword, so the list is empty and "无数据" is shown.
		assertTrue(MallDP.getMallShop("没有这家", null, 0, 0, 1, context).isEmpty());
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());

		HashMap<String, Object> hot = MallDP.hotShop(context).get(0);
		assertEquals("张三设计工作室", hot.get("shop_name"));
		assertEquals("Logo设计,UI设计,文案撰写", hot.get("cate_name"));
		HashMap<String, Object> service = GoodDP.getIndexGood(context).get(0);
		assertEquals("李四", service.get("recommend_name"));
		// GoodDP keeps tags as a JSONArray, while ClassifyDP.serviceByCate gives them as one
		// comma-joined string.
		assertEquals("前端开发", ((JSONArray) service.get("tags")).getString(0));

		HashMap<String, Object> designer = GoodDP.getGoodList(1, 0, 11, null, context).get(0);
		assertEquals("张三", designer.get("recommend_name"));
		assertEquals("50", designer.get("percent"));
		HashMap<String, Object> developer = ClassifyDP.serviceByCate("2", 1, context).get(0);
		assertEquals("2", developer.get("recommend_id"));
		assertEquals("前端开发,Android开发", developer.get("tags"));
		// A null category gives an empty list.
		assertTrue(ClassifyDP.serviceByCate(null, 1, context).isEmpty());
		List<HashMap<String, Object>> tasks = ClassifyDP.taskByCate("1", 1, context);
		assertEquals(3, tasks.size());
		assertEquals("企业Logo设计", tasks.get(0).get("title"));
		assertEquals("2", tasks.get(0).get("delivery_count"));
	}

	@Test
	public void workCommentsSortedByKind() {
		List<HashMap<String, Object>> all = WorkDetailDP.getWorkEvsluate("1", "1", 0, 1, context);
		assertEquals(2, all.size());
		assertEquals("王五", all.get(0).get("name"));
		assertEquals("3.7", all.get(0).get("total_score"));
		assertEquals("￥ 300.00/个", all.get(0).get("cash"));
		assertEquals("1", all.get(0).get("middle_num"));
		// A third argument of 1 narrows the two comments that 0 returns down to one.
		List<HashMap<String, Object>> good = WorkDetailDP.getWorkEvsluate("1", "1", 1, 1, context);
		assertEquals(1, good.size());
		assertEquals("设计很专业，改稿及时", good.get(0).get("comment_desc"));

		// Work "2" with these arguments gives an empty list and the toast "作品不存在".
		assertTrue(WorkDetailDP.getWorkEvsluate("2", "1", 0, 1, context).isEmpty());
		assertEquals("作品不存在", ShadowToast.getTextOfLatestToast());
	}
}
