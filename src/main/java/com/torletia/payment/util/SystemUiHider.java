package com.torletia.payment.util;

/**
 * 全屏时隐藏系统界面
 */
public class SystemUiHider {
}
