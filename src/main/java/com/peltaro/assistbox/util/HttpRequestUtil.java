/*
 * Sends one blocking HTTP request and returns its JSON body parsed by Jackson. sendRequest copies
 * its arguments into static fields and wraps a Callable that reads them in a FutureTask. It hands
 * the task to an ExecutorService whose execute starts a fresh HttpRequestThread, which runs the
 * task from the static futureTask field while the caller waits on get. Failures inside the task
 * become RequestSendException, which get delivers wrapped in ExecutionException.
 */
package com.peltaro.assistbox.util;

import android.util.Log;

import ast.com.dooble.phonertc.MethodCallback;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltaro.assistbox.enums.HttpRequestMethodEnum;
import com.peltaro.assistbox.exception.RequestSendException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Request inputs and the current task are static fields read by the worker thread, so sendRequest
 * is synchronized: a second call waits until the first one's request is done.
 */
public class HttpRequestUtil {
    /**
     * Set by sendRequest just before execute and read by HttpRequestThread when it runs.
     */
    private static FutureTask<Object> futureTask;
    private static ExecutorService executor;
    private static HttpRequestMethodEnum requestMethod;
    private static String requestPath;
    private static Map<String, String> requestHeaderMap;
    private static String requestData;
    private static MethodCallback requestCallback;


    /**
     * Makes an HTTP request
     */
    public static synchronized Object sendRequest(final HttpRequestMethodEnum method, final String path,
                                     final Map<String, String> headerMap, final String data) throws ExecutionException, InterruptedException {
        // The Callable reads these fields rather than the parameters.
        requestMethod = method;
        requestPath = path;
        requestHeaderMap = headerMap;
        requestData = data;
        if (executor == null) {
            initializeExecutor();
        }
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() {
                HttpURLConnection req = null;
                DataOutputStream dos = null;
                BufferedReader in = null;
                try {
                    //make a HttpURLConnection connection to the endpoint
                    req = (HttpURLConnection) new URL(requestPath).openConnection();

                    // Add headers
                    for (Map.Entry<String, String> entry : requestHeaderMap.entrySet()) {
                        // A null headerMap makes this loop throw NullPointerException, which the
                        // catch block wraps.
                        req.setRequestProperty(entry.getKey(), entry.getValue());
                    }

                    //Configure request method and timeouts
                    req.setRequestMethod(requestMethod.getName());
                    // Connecting and each blocking read wait at most 6000 ms before timing out,
                    // and the catch block wraps that timeout.
                    req.setConnectTimeout(6000);
                    req.setReadTimeout(6000);

                    //Add request data - if any
                    if(requestData != null) {
                        // Output must be enabled before getOutputStream. The body is sent as UTF-8.
                        req.setDoOutput(true);
                        dos = new DataOutputStream(req.getOutputStream());
                        dos.write(requestData.getBytes("UTF-8"));
                        dos.flush();
                    }

                    //Read response
                    in = new BufferedReader(new InputStreamReader(req.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // Lines are appended without their line breaks, so two lines "a" and "b"
                    // become "ab"; JSON does not need that whitespace.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }

                    //Check the request response code
                    int status = req.getResponseCode();
                    String responseString = response.toString();
                    // For status 400 and above getInputStream has already thrown, so this check
                    // catches only other non-2xx codes. Example: 204 passes, while 304 is
                    // rejected.
                    if (status < 200 || status >= 300) {
                        String errorMessage = "Request did not return success code! ResponseStatus: " + status + ", response: " + responseString;
                        // The catch block below catches this too and rethrows it with the
                        // "Encountered error while making request!" prefix, so the final message
                        // carries both texts.
                        throw new RequestSendException(errorMessage);
                    }

                    //convert string response to object and return from method
                    // An empty body returns null rather than failing.
                    if (responseString != null && responseString.length() > 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Jackson picks the type from the JSON: an object gives a Map, an array a
                        // List, and a number or string the matching Java value.
                        return mapper.readValue(responseString, Object.class);
                    }
                    return null;
                } catch (Exception e) {
                    //Throw exceptions
                    Log.e("HttpRequestService", e.getMessage(), e);
                    // Only the message goes into the new exception; the cause is logged but not
                    // attached.
                    throw new RequestSendException("Encountered error while making request! " + e.getMessage());
                } finally {
                    //Close connections at the end of each request
                    try {
                        // Runs after both success and failure; an IOException here throws from
                        // finally, replacing any value being returned or any exception already in
                        // flight.
                        if (dos != null) {
                            dos.close();
                        }
                        if(in != null) {
                            in.close();
                        }
                        if (req != null) {
                            req.disconnect();
                        }
                    } catch (IOException e) {
                        Log.e("HttpRequestService", e.getMessage(), e);
                        throw new RequestSendException("Encountered error while closing request! " + e.getMessage());
                    }
                }
            }
        };

        //execute task
        futureTask = new FutureTask<>(callable);
        executor.execute(futureTask);
        // Blocks the calling thread until the worker finishes.
        return futureTask.get();
    }

    /**
     * Builds an ExecutorService in which only execute does work; the other methods return null or
     * false, and sendRequest calls none of them.
     */
    private static void initializeExecutor() {
        //create an ExecutorService implementation
        executor = new ExecutorService() {
            @Override
            public void shutdown() {

            }

            @Override
            public List<Runnable> shutdownNow() {
                return null;
            }

            @Override
            public boolean isShutdown() {
                return false;
            }

            @Override
            public boolean isTerminated() {
                return false;
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
                return false;
            }

            @Override
            public <T> Future<T> submit(Callable<T> task) {
                return null;
            }

            @Override
            public <T> Future<T> submit(Runnable task, T result) {
                return null;
            }

            @Override
            public Future<?> submit(Runnable task) {
                return null;
            }

            @Override
            public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
                return null;
            }

            @Override
            public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
                return null;
            }

            @Override
            public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException {
                return null;
            }

            @Override
            public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
                return null;
            }

            // Ignores its argument and starts a new thread that runs the static futureTask, which
            // is the same object because sendRequest sets it just before calling execute.
            @Override
            public void execute(Runnable command) {
                //start a new thread that runs the current futureTask
                (new HttpRequestThread()).start();

            }
        };
    }

    private static class HttpRequestThread extends Thread {
        @Override
        public void run() {
            try {
                // FutureTask.run stores the task's exception for get instead of throwing it, so
                // this catch sees only failures outside the task.
                futureTask.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
