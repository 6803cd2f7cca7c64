/*
 * Exposes POST /calcScore, which runs CalcScoreService.calcScore synchronously and returns a fixed
 * success map.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.CalcScoreService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 <p>描述: 触发评分接口</p>
 */

@Controller
public class CalcScoreController {

    @RequestMapping(value="/calcScore", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> calcScore(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<String, Object>();
        // SUC000 is set before the call. If calcScore throws, the exception propagates out of the
        // method and this map is never returned.
        result.put("RetCode", "SUC000");
        result.put("RetMsg", "成功");
        new CalcScoreService().calcScore();
        System.out.println("接口/calcScore返回给请求的报文为：" + result.toString());
        return result;
    }


}
