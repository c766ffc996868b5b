// Stand-in for the platform core module: the JSON answer of the platform's endpoints.
package com.garnedor.hussar.platform.core.base.apiresult;

public class ApiResponse<T> {

    private int code;

    private boolean success;

    private String msg;

    private T data;

    public static <T> ApiResponse<T> success(T data) {
        ApiResponse<T> response = new ApiResponse<>();
        response.code = 200;
        response.success = true;
        response.msg = "success";
        response.data = data;
        return response;
    }

    public static <T> ApiResponse<T> fail(int code, String msg) {
        ApiResponse<T> response = new ApiResponse<>();
        response.code = code;
        response.msg = msg;
        return response;
    }

    public static <T> ApiResponse<T> fail(String msg) {
        return fail(500, msg);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
