/*
 * Serializable holder for a connection strategy tied to a uuid: its mode, keep and space periods,
 * and status.
 */
package com.dorvonor.iss_push.entity;

import java.io.Serializable;

public class ConnectStrategyInfo implements Serializable {
	public String uuid;
	public String connect_strategy;
	public int keep; // 保持连接时间
	public int space; // 断开重连时间
	// 连接策略:drop-断开重连;
	// models-保持连接时间,
	public int status;
}
