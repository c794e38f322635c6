/*
 * Runtime error for remote calls that carries an int code, the raw message and an optional extra
 * string. Constructors that take a code pass a built text to the superclass: code 404 and "x" give
 * "RPCException: [404] : x", while getErrorMessage returns just "x".
 */
package cn.m4399.operate;

public class RpcException extends RuntimeException {

    private static final long SERIAL_ID = -2875437994101380406L;

    private int code = 0;
    private String message;
    private String extra;

    public RpcException(String message) {
        super(message);
        code = 0;
        this.message = message;
    }

    public RpcException(Integer code, String message) {
        super(buildMessage(code, message));
        this.code = code;
        this.message = message;
    }

    public RpcException(Integer code, String message, Throwable cause) {
        super(buildMessage(code, message), cause);
        this.code = code;
        this.message = message;
    }

    /**
     * message stays null here, and the superclass message comes from the cause.
     */
    public RpcException(Integer code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    private static String buildMessage(Integer code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("RPCException: ");
        if (code != null) {
            sb.append("[")
                .append(code)
                .append("]");
        }
        sb.append(" : ");
        if (message != null) {
            sb.append(message);
        }
        return sb.toString();
    }

    public int getCode() {
        return code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns the raw message, without the code prefix.
     */
    public String getErrorMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }
}
