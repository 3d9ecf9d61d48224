package com.privatro.weact.othershelper.pay.easypay.base;

/**
 * 支付信息类
 * 高扩展性，由于让之后的支付信息类进行具体的继承
 */

public interface IPayInfo { }
