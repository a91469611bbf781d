package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 产品订购关系查询的应答 (ProductQueryresp), status 1 为已订购.
 */
public class ProductQuery extends Rsp {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
