package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

import java.util.List;

/**
 * 产品列表的应答 (productlistresp).
 */
public class ProductList extends Rsp {

	private List<Product> products;

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public static class Product {

		private String productid;
		private String productname;
		private int producttype;

		public String getProductid() {
			return productid;
		}

		public void setProductid(String productid) {
			this.productid = productid;
		}

		public String getProductname() {
			return productname;
		}

		public void setProductname(String productname) {
			this.productname = productname;
		}

		public int getProducttype() {
			return producttype;
		}

		public void setProducttype(int producttype) {
			this.producttype = producttype;
		}
	}
}
