package cn.m4399.operate;

/**
 * Told of a download's start, progress and end.
 */
public interface DownloadListener<T> {
    void onStart();

    void onProgress(long downloaded, long total);

    void onComplete(ApiResult<T> result);
}
