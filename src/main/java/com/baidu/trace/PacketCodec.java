/*
 * build turns alternating keys and values into a URL-encoded body, then prefixes the type byte and
 * length. readAndDispatch reads one such frame from a stream, parses the body into a map, and
 * forwards type, status and message to the live client if there is one. Any read or parse error is
 * returned as false instead of being thrown.
 */
package com.baidu.trace;

import com.baidu.trace.c.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网关报文的读写。
 * 报文（双向相同）：1字节类型（MessageType的序号）+ 4字节大端长度 + 该长度的UTF-8正文，正文为key=value&key=value（值经URL编码）。
 * 客户端发CONNECT(service_id,os,sdk_version,cuid,pcn)、ENTER(entity_name,trace_type)、
 * LOCATION(entity_name,points=纬度,经度,时间秒;...)、EXIT(entity_name)；
 * 网关对CONNECT、ENTER、EXIT回同类型的报文，正文status=0为成功，message为说明。
 *
 *
 */
public final class PacketCodec {

    /**
     * 读取并分发网关发来的一个报文
     *
     * @return 读取或解析失败返回false
     */
    public static boolean readAndDispatch(DataInputStream in) {
        try {
            // readUnsignedByte gives 0..255 and readInt a signed big-endian length; an unknown
            // type or a negative length rejects the frame before any allocation.
            int type = in.readUnsignedByte();
            int length = in.readInt();
            if (type >= MessageType.values().length || length < 0) {
                return false;
            }
            byte[] body = new byte[length];
            // Blocks until the whole body arrives; a stream that ends early throws EOFException,
            // which gives false.
            in.readFully(body);

            Map<String, String> fields = parseBody(new String(body, "UTF-8"));
            // A missing or non-numeric status throws, so the frame counts as failed even though
            // its bytes were consumed.
            int status = Integer.parseInt(fields.get("status"));
            String message = fields.containsKey("message") ? fields.get("message") : "";

            // With no live client the reply is discarded, but the call still returns true.
            LBSTraceClient client = LBSTraceClient.current;
            if (client != null) {
                client.reply(MessageType.values()[type], status, message);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 组装报文
     *
     * @param fields 依次为键、值
     */
    static byte[] build(MessageType type, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            // Expects an even count; for example, ("entity_name", "car 1") becomes
            // entity_name=car+1. An odd count throws, and build returns null.
            for (int k = 0; k < fields.length; k += 2) {
                if (k > 0) {
                    body.append('&');
                }
                String value = fields[k + 1] == null ? "" : fields[k + 1];
                // Only values are encoded; keys are written as they are.
                body.append(fields[k]).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            byte[] data = body.toString().getBytes("UTF-8");

            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(packet);
            // writeByte keeps the low 8 bits of the ordinal, and writeInt is big-endian to match
            // readInt on the reading side.
            out.writeByte(type.ordinal());
            out.writeInt(data.length);
            out.write(data);
            return packet.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析key=value&key=value正文
     */
    private static Map<String, String> parseBody(String body) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            // Pairs without '=' or with an empty key are skipped. Only the first '=' splits a
            // pair, so a value may contain '=', and a repeated key keeps its last value.
            int index = pair.indexOf('=');
            if (index > 0) {
                fields.put(pair.substring(0, index),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
