/*
 * Maps the whole response body onto UserEvaluation with fastjson and, unlike the sibling parsers,
 * ignores returncode.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.volley.parser.JsonParser;

public class UserEvaluationJsonParser extends JsonParser<UserEvaluation> {
    @Override
    protected UserEvaluation parseResult(int returncode, String resultJson) throws Exception {
        return JSON.parseObject(resultJson, UserEvaluation.class);
    }
}
