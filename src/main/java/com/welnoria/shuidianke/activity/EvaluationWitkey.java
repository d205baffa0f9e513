/*
 * The same evaluation screen with ratesQuality true, so the quality bar shows and its rating is
 * sent.
 */
package com.welnoria.shuidianke.activity;

/**
 * 类描述：评价威客; ManuscriptDelivery opens it for the employer. As EvaluationEmployer, with
 * quality rated as well.
 */
public class EvaluationWitkey extends EvaluationEmployer {
	@Override
	protected boolean ratesQuality() {
		return true;
	}
}
