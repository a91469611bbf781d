package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 产品订购的应答 (ProductOrderresp), status 0 为订购成功.
 */
public class ProductOrder extends Rsp {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
