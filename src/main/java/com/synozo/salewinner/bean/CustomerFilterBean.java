package com.synozo.salewinner.bean;

import java.util.List;

/**
 * One filter group of the customer list (customer/saixuanList), e.g.
 * {"id":0,"keyName":"intentionLevel","title":"意向等级","items":[{"id":0,"name":"不限"},{"id":1,"name":"A级"}]}.
 * id is the chosen option (0 = 不限, not sent); keyName is the customer/list parameter it is sent as.
 */
public class CustomerFilterBean {
	public int id;
	public String keyName;
	public String title;
	public List<CustomerAreaBean.Option> items;
}
