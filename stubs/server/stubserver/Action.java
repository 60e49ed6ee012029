// Stand-in for the app's server (which cannot be had): one action handler, computing the reply
// from the request and the state; it throws ApiError for a business error.
package stubserver;

import com.alibaba.fastjson.JSONObject;

@FunctionalInterface
interface Action {
    JSONObject handle(Req r);
}
