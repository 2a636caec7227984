// Stand-in for ONE store IAP API v4 (com.skplanet.dodo): a command's answer, as public fields.
package com.skplanet.dodo.pdu;

import java.util.ArrayList;
import java.util.List;

public class Response {
    public String api_version;
    public String identifier;
    public String method;
    public Result result = new Result();

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public int count;
        public List<Product> product = new ArrayList<>();
    }

    public static class Product {
        public String id;
        public String name;
        public String type;
        public String kind;
        public Double price;

        @Override public String toString() { return "Product{" + id + ", " + name + ", " + price + "}"; }
    }
}
