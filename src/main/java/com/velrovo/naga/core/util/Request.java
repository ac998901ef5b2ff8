package com.velrovo.naga.core.util;

public class Request {
    public String url;
    public String body;
}
