package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 白名单号码上报的应答 (whitephoneresp), 只有应答头.
 */
public class WhitePhone extends Rsp {
}
