package com.baidu.trace.c;

/**
 * 网关消息类型，序号即报文的类型字节（见com.baidu.trace.PacketCodec）
 *
 *
 */
public enum MessageType {
    CONNECT, ENTER, LOCATION, EXIT
}
