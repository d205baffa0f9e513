/*
 * Drives TaskDP as zhangsan against the server set up by WithServer. The first test creates three
 * tasks: one with an empty title that must fail with null and 请求异常, a published task, and a draft
 * whose ninth argument is 0 instead of 1. It then checks, by id order, where the new task lands in
 * the filtered and city lists, and that page 2 is empty with 无数据. It reads detail, attachments and
 * work info, and pays: a sum other than the 150 reward gives null, while 150.00 moves status to 1.
 * The second test adds, lists and deletes a focus.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A task's life without screens: creation, the lists and their filters, detail, drafts, focus, third-party pay. */
public class TaskDPTest extends WithServer {

	/**
	 * Collects one key from every row, in row order, so that list results can be compared with
	 * List.of as ordered values; a row without the key adds null.
	 */
	static List<Object> column(List<? extends Map<String, Object>> rows, String key) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> row : rows) out.add(row.get(key));
		return out;
	}

	@Test
	public void createdTaskShowsInTheListsAndItsDetail() {
		login("zhangsan", "123456", 0);
		assertNull(TaskDP.creationTask("", "d", "12", "150", "1", "1", "11", "2030-01-01", "1", null, "", "13800000001", context));
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
		String id = TaskDP.creationTask("海报设计", "活动海报一张", "12", "150", "1", "1", "11", "2030-01-01", "1", "1,6", "", "13800000001", context);
		String draft = TaskDP.creationTask("草稿任务", "未写完", "12", "80", "1", "1", "11", "2030-01-01", "0", null, "", "13800000001", context);

		assertEquals(List.of(id, "1", "7", "3"), column(TaskDP.getTask("1", 0, 1, "", context), "id"));
		assertEquals(List.of(id, "7"), column(TaskDP.getTask(null, 0, 1, "海报", context), "id"));
		assertEquals(List.of("5", "2"), column(TaskDP.getTask(null, 2, 1, "", context), "id"));
		assertEquals(List.of(id, "2"), column(TaskDP.getTaskbyCity(null, "11", 0, 1, "", context), "id"));
		assertTrue(TaskDP.getTask(null, 0, 2, "", context).isEmpty());
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("4", draft), column(TaskDP.getTaskDraft(1, context), "id"));

		Map<String, String> detail = TaskDP.getTaskDetails(id, context);
		assertEquals("赏金未托管", detail.get("status_name"));
		// The attachment ids "1,6" given at creation come back as two named files, in that same
		// order.
		assertEquals(List.of("需求说明.png", "图标源文件.png"), column(TaskDP.getAttachment(detail.get("attachment")), "name"));
		assertEquals(List.of("李四", "王五"), column(TaskDP.getWorkInfo(TaskDP.getTaskDetails("1", context).get("workInfo")), "nickname"));

		assertNull(TaskDP.postCash("海报设计", "99.00", "alipay", id, context));
		assertTrue(TaskDP.postCash("海报设计", "150.00", "alipay", id, context).contains("total_amount=150.00"));
		assertEquals("1", TaskDP.getTaskDetails(id, context).get("status"));
	}

	@Test
	public void focusIsAddedOnceAndDeleted() {
		login("zhangsan", "123456", 0);
		assertEquals(1000, TaskDP.addTaskFocus("1", context));
		assertEquals("1", TaskDP.getTaskDetails("1", context).get("focused"));
		List<HashMap<String, Object>> focus = TaskDP.getMyFocus(1, context);
		assertEquals(List.of("5", "1"), column(focus, "id"));
		// Index 1 is task 1's row, because the list above is 5 then 1; deletion goes by that row's
		// focus_id, not by the task id.
		assertEquals(1000, TaskDP.delTaskFocus((String) focus.get(1).get("focus_id"), context));
		assertEquals(List.of("5"), column(TaskDP.getMyFocus(1, context), "id"));
	}
}
