/*
 * Logs in as lisi and checks MyShopDP's shop info and skills against the server's fixed data. It
 * then uploads a small temp file as the shop background and reads it back through ShopDetailDP for
 * shop 2, the shop this test treats as lisi's. Closing the shop shows both in the toast and in
 * MallDP.hotShop dropping to one entry. After switchUser to wangwu, the same call gets the
 * 您还没有开通店铺 toast.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The user's own shop: its settings, skills, background and open/closed switch. */
public class MyShopTest extends WithServer {

	@Test
	public void infoSkillsBackgroundAndStatus() throws Exception {
		login("lisi", "123456", 1);
		Map<String, String> info = MyShopDP.getShopInfo(context);
		assertEquals("李四开发工坊", info.get("shop_name"));
		assertEquals("[\"前端开发\",\"Android开发\"]", info.get("cate_name"));
		assertEquals("1", info.get("is_company_auth"));
		assertEquals("Logo设计", MyShopDP.getShopSkill(context).get(0).get("value"));

		File bg = File.createTempFile("shopbg", ".png");
		Files.write(bg.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		MyShopDP.saveShopBg(bg.getPath(), context);
		assertEquals("背景设置成功", ShadowToast.getTextOfLatestToast());
		// Only the tail is compared, so the stored background path may carry any prefix as long as
		// it ends in the uploaded file's name.
		assertTrue(ShopDetailDP.getShopDetails("2", context).get("shop_bg").endsWith(bg.getName()));

		MyShopDP.changeShopStatus(context);
		assertEquals("店铺已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MallDP.hotShop(context).size());

		switchUser("wangwu", 1);
		MyShopDP.changeShopStatus(context);
		assertEquals("您还没有开通店铺", ShadowToast.getTextOfLatestToast());
	}
}
