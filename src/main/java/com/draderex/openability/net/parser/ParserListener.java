package com.draderex.openability.net.parser;

/**
 * 解析器的监听者; 解析器只保存它, SDK 里没有回调它的地方.
 */
public interface ParserListener {
}
