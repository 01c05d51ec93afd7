/*
 * Screens each AWS Lambda invocation with a native check before the wrapped handler runs. Both
 * Handler overloads turn the event into a string, and shouldPrevent adds a small JSON summary of
 * the context before calling the native checkRequest. A true result stops the call. The object
 * overload serializes the event with the shared Gson instance, while the stream overload buffers
 * the raw input bytes. The native library loads once when the class initializes, before any
 * handler call.
 */
package com.sydania.serverless;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Sydania {
    private native static boolean checkRequest(String event, int eventLength, String context, int contextLength);

    static {
        Runtime.getRuntime().load(String.format("%s/sydania/serverless_jni.so", System.getenv("LAMBDA_TASK_ROOT")));
    }

    private static final Gson gson = new Gson();

    /**
     * Without a context the native check receives an empty string of length zero; otherwise it
     * receives a JSON object with the request ID and function ARN.
     */
    private static boolean shouldPrevent(String event, Context context) {
        String stringContext = "";
        // Convert the context to a JSON string.
        if (context != null) {
            JsonObject contextObject = new JsonObject();
            contextObject.addProperty("AwsRequestID", context.getAwsRequestId());
            contextObject.addProperty("InvokedFunctionArn", context.getInvokedFunctionArn());
            stringContext = contextObject.toString();
        }

        return checkRequest(event, event.length(), stringContext, stringContext.length());
    }

    public static <Event, Response> Response Handler(RequestHandler originalHandler, Event event, Context context) {
        String eventString = gson.toJsonTree(event).toString();
        if (shouldPrevent(eventString, context)) {
            // A blocked object-style request returns null to Lambda instead of invoking the
            // wrapped handler.
            return null;
        }

        return (Response)originalHandler.handleRequest(event, context);
    }

    public static void Handler(RequestStreamHandler originalHandler, InputStream inputStream, OutputStream outputStream, Context context) {
        try (ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            for (int nextByte = inputStream.read(); nextByte != -1; nextByte = inputStream.read()) {
                result.write(nextByte);
            }
            String eventString = result.toString();
            // The original stream has been fully consumed by now, so the wrapped handler gets a
            // fresh stream rebuilt from the buffered bytes.
            try (InputStream input = new ByteArrayInputStream(result.toByteArray())) {
                if (shouldPrevent(eventString, context)) {
                    // A blocked stream request writes nothing to the output stream.
                    return;
                }
                originalHandler.handleRequest(input, outputStream, context);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            // Wrapping lets read and close IOExceptions escape a method that declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
