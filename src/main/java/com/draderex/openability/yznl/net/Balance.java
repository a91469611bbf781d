package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 余额查询的应答 (imsibalanceresp / balancequeryresp).
 */
public class Balance extends Rsp {

	private DataBean dataBean;

	public DataBean getDataBean() {
		return dataBean;
	}

	public void setDataBean(DataBean dataBean) {
		this.dataBean = dataBean;
	}

	public static class DataBean {

		private String totalbalnce;
		private String monthbalnce;
		private String monthrealtime;
		private String availbalance;
		private String balance;
		private String giftamount;
		private String cleardate;

		public String getTotalbalnce() {
			return totalbalnce;
		}

		public void setTotalbalnce(String totalbalnce) {
			this.totalbalnce = totalbalnce;
		}

		public String getMonthbalnce() {
			return monthbalnce;
		}

		public void setMonthbalnce(String monthbalnce) {
			this.monthbalnce = monthbalnce;
		}

		public String getMonthrealtime() {
			return monthrealtime;
		}

		public void setMonthrealtime(String monthrealtime) {
			this.monthrealtime = monthrealtime;
		}

		public String getAvailbalance() {
			return availbalance;
		}

		public void setAvailbalance(String availbalance) {
			this.availbalance = availbalance;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getGiftamount() {
			return giftamount;
		}

		public void setGiftamount(String giftamount) {
			this.giftamount = giftamount;
		}

		public String getCleardate() {
			return cleardate;
		}

		public void setCleardate(String cleardate) {
			this.cleardate = cleardate;
		}
	}
}
