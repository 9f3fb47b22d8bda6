package com.dravitec.jishibao.bean;

/**
 * 订单收货人信息 (SumbitOrderActivity only keeps a list of it)
 */
public class OrderUserInfoBean {
}
