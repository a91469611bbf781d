package com.draderex.openability.net.datatype;

/**
 * 应答的公共部分: msgheader 里的 rettype, retcode (0 为成功) 和 retmsg.
 */
public class Rsp {

	private int rettype;
	private int retcode;
	private String retmsg;

	public int getRettype() {
		return rettype;
	}

	public void setRettype(int rettype) {
		this.rettype = rettype;
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public String getRetmsg() {
		return retmsg;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}
}
