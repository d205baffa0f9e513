/*
 * Reads shop 2's detail as wangwu and expects category names joined by a slash. Works, services
 * and cases are each read with a shop id and page 1, and the first page of works holds ten rows.
 * Collecting is checked as a round trip around addShopFocus and delShopFocus, each answering 1000.
 * Shop 9 yields an empty map and the 店铺不存在或已关闭 toast.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A shop's detail, works, services and cases, and collecting it. */
public class ShopDetailTest extends WithServer {

	@Test
	public void detailListsAndCollect() {
		login("wangwu", "123456", 0);
		Map<String, String> shop = ShopDetailDP.getShopDetails("2", context);
		assertEquals("李四", shop.get("username"));
		assertEquals("前端开发/Android开发", shop.get("cate_name"));
		assertEquals("杭州市", shop.get("city_name"));
		List<HashMap<String, Object>> works = ShopDetailDP.getShopWork("1", 1, context);
		assertEquals(10, works.size());
		assertEquals("产品详情页文案", works.get(0).get("title"));
		assertEquals("300.00/小时", ShopDetailDP.getShopService("2", 1, context).get(0).get("cash"));
		assertEquals("电商App界面", ShopDetailDP.getShopCase("1", 1, context).get(0).get("title"));

		// These collectStatus checks only hold in this order and when wangwu starts with no focus
		// on shop 2: 0 before adding, 1 after, 0 after deleting.
		assertEquals(0, ShopDetailDP.collectStatus("2", context));
		assertEquals(1000, ShopDetailDP.addShopFocus("2", context));
		assertEquals(1, ShopDetailDP.collectStatus("2", context));
		assertEquals(1000, ShopDetailDP.delShopFocus("2", context));
		assertEquals(0, ShopDetailDP.collectStatus("2", context));

		assertTrue(ShopDetailDP.getShopDetails("9", context).isEmpty());
		assertEquals("店铺不存在或已关闭", ShadowToast.getTextOfLatestToast());
	}
}
