/*
 * Exercises ManuscriptDP against the server set up by WithServer, logged in as wangwu. Delivering
 * on task 5 must end in the 验证错误信息 toast. On task 7, a three-byte temp file is uploaded and the
 * delivery reports 交付成功; guestDelivery then returns its description and an attachInfo naming the
 * file, and the work detail shows agreeStatus 1. Agreement text is looked up by its code, and an
 * unknown code gives null and the 请求异常 toast.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A witkey's delivery of a chosen work, and the agreement text. */
public class ManuscriptDPTest extends WithServer {

	@Test
	public void witkeyDeliversTheChosenWork() throws Exception {
		login("wangwu", "123456", 1);
		// Task 5: wangwu's work there is not chosen, so there is nothing to deliver.
		ManuscriptDP.createDelivery("小程序源码", "5", null, context);
		assertEquals("验证错误信息", ShadowToast.getTextOfLatestToast());
		File file = File.createTempFile("final", ".png");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		ManuscriptDP.createDelivery("海报终稿已交付", "7", ManuscriptDP.fileUpload(file.getPath(), context), context);
		assertEquals("交付成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> delivery = ManuscriptDP.guestDelivery("7", context);
		assertEquals("海报终稿已交付", delivery.get("desc"));
		assertTrue(delivery.get("attachInfo").contains(file.getName()));
		assertEquals("1", ManuscriptDP.getWorkDetails("7", context).get("agreeStatus"));
	}

	@Test
	public void agreementTextByItsCode() {
		assertTrue(ManuscriptDP.agreementDetail("task_delivery", context).startsWith("威客按任务要求交付稿件"));
		assertNull(ManuscriptDP.agreementDetail("nothing", context));
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
	}
}
