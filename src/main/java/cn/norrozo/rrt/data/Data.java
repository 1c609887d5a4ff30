/*
 * Groups integer result-code constants under the nested Data.Code class.
 */
package cn.norrozo.rrt.data;

public class Data {
    public class Code {
        public static final int RESULT_OK=200;
        public static final int RESULT_FAILURE=-200;
        public static final int RESULT_ERRO=-201;
    }
}
