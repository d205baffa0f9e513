/*
 * Follows a good's order from buyer to seller. As lisi, the test buys good "2", checks the alipay
 * order string, fails and then passes the pay password, and watches the balance fall. A comment is
 * refused until the buyer confirms, after which the comment and its score are stored. sellerView
 * switches to zhangsan as type 1 and reads the sold order; the second test shows that raising
 * rights blocks the confirm.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;

import java.util.Map;

/** Buying a good: payment, confirm or rights, and comment, seen by buyer and seller. */
public class GoodsOrderTest extends WithServer {

	/**
	 * switchUser changes the logged-in user, so every call after sellerView runs as the seller.
	 */
	private Map<String, String> sellerView(String id) {
		switchUser("zhangsan", 1);
		return WorkDP.saleGoodsDetail(id, context);
	}

	@Test
	public void buyPayConfirmAndComment() {
		login("lisi", "123456", 0);
		String id = WorkDP.buyGoods("2", context).get("order_id");
		assertTrue(WorkDP.ThirdCashGoodsPay(id, "alipay", context).contains("total_amount=450.00"));
		assertEquals("等待支付", WorkDP.buyGoodsDetail(id, context).get("button_status"));
		assertEquals("支付密码不正确", WorkDP.cashPayGoods(id, 0, "000000", context).get("msg"));
		assertEquals("1000", WorkDP.cashPayGoods(id, 0, "888888", context).get("code"));
		// lisi starts with 1200.50 (UserCentreTest), so paying 450.00 leaves 750.50.
		assertEquals("750.50", UserDP.getBalance(context));

		Map<String, String> bought = WorkDP.buyGoodsDetail(id, context);
		assertEquals("处理作品", bought.get("button_status"));
		assertTrue(bought.get("attachment").contains("卡通形象源文件.png"));
		assertEquals("请先验收作品再评价", WorkDP.commentGoods(id, 1, "很满意", 5, 4.5f, 5, context));
		assertEquals("1000", WorkDP.confirmGoods(id, context));
		assertEquals("1000", WorkDP.commentGoods(id, 1, "很满意", 5, 4.5f, 5, context));
		assertEquals("4.5", WorkDP.getComment(id, context).get("quality_score"));

		Map<String, String> sold = sellerView(id);
		assertEquals("4", sold.get("status"));
		assertEquals("李四", sold.get("username"));
		assertTrue(sold.get("comment").contains("很满意"));
		// After the confirm the seller holds 500.00 + 450.00 = 950.00.
		assertEquals("950.00", UserDP.getBalance(context));
		assertEquals("很满意", WorkDetailDP.getWorkEvsluate("1", "2", 0, 1, context).get(0).get("comment_desc"));
	}

	@Test
	public void rightsStopsTheConfirm() {
		login("lisi", "123456", 0);
		String id = WorkDP.buyGoods("7", context).get("order_id");
		WorkDP.cashPayGoods(id, 0, "888888", context);
		assertEquals("1000", WorkDP.rightGoods(id, 1, "与描述不符", context));
		assertEquals("订单当前不能验收", WorkDP.confirmGoods(id, context));
		assertEquals("3", sellerView(id).get("status"));
	}
}
