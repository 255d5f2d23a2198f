package com.galvevik.jp.exam;

import java.util.ArrayList;

/**
 * The questions of the current practice or exam. The hubs point it at their own loaded list, and
 * the question pages and the result screen read it by index.
 */
public class Question {

    public static ArrayList<Result> result = new ArrayList<Result>();
}
