/*
 * Callback contract for HttpRequest: parse turns the response text into an object, and action
 * receives the final result code. Codes are grouped by their high bits: 0x10000 network, 0x20000
 * parse and 0x30000 other errors.
 */
package com.seltetra.http;

public interface HttpRequestListener {
    public final int CODE_SUCCESS = 0x0; // 执行成功

    public final int CODE_NETERR = 0x10000; // 网络错误

    public final int CODE_NETERR_NONET = CODE_NETERR + 1; // 网络未连接

    public final int CODE_NETERR_TIMEOUT = CODE_NETERR + 2; // 网络连接超时

    /**
     * The HTTP status is added to this value, so it has to fit in the low 0xfff bits.
     */
    public final int CODE_NETERR_RESPONSECODE_NOTOK = CODE_NETERR + 0x1000; // http返回状态码非
                                                                           // 200

    public final int CODE_NETERR_IO1 = CODE_NETERR + 4;

    public final int CODE_NETERR_IO2 = CODE_NETERR + 5;

    public final int CODE_PARSEERR = 0x20000;

    public final int CODE_OTHERERR = 0x30000;

    public final int CODE_OTHERERR_CONNECT = CODE_OTHERERR + 1;

    public Object parse(String result);

    /**
     * 请求结束后回调；成功时resultCode为CODE_SUCCESS，responseObj为parse结果，否则responseObj为null
     * 
     * @param resultCode
     * @param responseObj
     */
    public void action(int resultCode, Object responseObj);
}
