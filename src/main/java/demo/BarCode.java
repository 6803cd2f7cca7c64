/*
 * Prints 651 codes, each a fixed prefix followed by a counter from 1 to 651 passed through
 * NumberTools.lPad with width 5 and '0'.
 */
package demo;

import com.velvora.account.util.NumberTools;

public class BarCode {

    private static int begin = 0;

    public static void main(String args[]) throws Exception {
    	for(int i = 1;i<652;i++){
        	createBarCode(i);
    	}
    }

    private static void createBarCode(int i) throws Exception {

    	begin++;
        String s = "KB0001049";
        String s1 = NumberTools.lPad(begin, 5, '0');
        System.out.println(s + s1);
    }

}
