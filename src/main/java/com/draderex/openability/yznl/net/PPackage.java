package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

import java.util.List;

/**
 * 套餐查询的应答 (imsipackageresp / packagequeryresp).
 */
public class PPackage extends Rsp {

	private List<VPackage> vPackages;

	public List<VPackage> getVPackages() {
		return vPackages;
	}

	public void setVPackages(List<VPackage> vPackages) {
		this.vPackages = vPackages;
	}

	public static class VPackage {

		private String type;
		private String currname;
		private String nextname;
		private String leftflow;
		private String unit;
		private String contain;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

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

		public String getLeftflow() {
			return leftflow;
		}

		public void setLeftflow(String leftflow) {
			this.leftflow = leftflow;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getContain() {
			return contain;
		}

		public void setContain(String contain) {
			this.contain = contain;
		}
	}
}
