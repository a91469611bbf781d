package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

import java.util.List;

/**
 * GPRS 流量查询的应答 (gprsflowqueryresp).
 */
public class GprsFlow extends Rsp {

	private List<GprsPackage> gprsPackages;

	public List<GprsPackage> getGprsPackages() {
		return gprsPackages;
	}

	public void setGprsPackages(List<GprsPackage> gprsPackages) {
		this.gprsPackages = gprsPackages;
	}

	public static class GprsPackage {

		private String currname;
		private String nextname;
		private String totalflow;
		private String leftflow;

		public String getCurrname() {
			return currname;
		}

		public void setCurrname(String currname) {
			this.currname = currname;
		}

		public String getNextname() {
			return nextname;
		}

		public void setNextname(String nextname) {
			this.nextname = nextname;
		}

		public String getTotalflow() {
			return totalflow;
		}

		public void setTotalflow(String totalflow) {
			this.totalflow = totalflow;
		}

		public String getLeftflow() {
			return leftflow;
		}

		public void setLeftflow(String leftflow) {
			this.leftflow = leftflow;
		}
	}
}
