/*
 * Feeds the arguments through Sydania.Handler twice with a null context, first to a request
 * handler that joins them, then to a stream handler that echoes them.
 */
package com.sydania.serverless;

import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;

import java.io.ByteArrayInputStream;

// Plays the Lambda host, with the arguments as the event.
public class Example {
    public static void main(String[] args) {
        RequestHandler<String[], String> join = (event, context) -> String.join(" ", event);
        System.out.println((String) Sydania.Handler(join, args, null));

        RequestStreamHandler echo = (input, output, context) -> input.transferTo(output);
        // getBytes here uses the platform default charset.
        byte[] text = (String.join(" ", args) + "\n").getBytes();
        Sydania.Handler(echo, new ByteArrayInputStream(text), System.out, null);
    }
}
