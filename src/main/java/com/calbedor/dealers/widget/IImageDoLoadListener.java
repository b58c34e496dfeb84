/*
 * Package-private callback with one boolean status method.
 */
package com.calbedor.dealers.widget;

interface IImageDoLoadListener {
	 void onBegin(boolean b);	//设置加载图片状态
}
