/* Stand-in for the Shumeng device-ID SDK (see README): the answer to Main.getQueryID. */
package cn.shuzilm.core;

public interface Listener {

    void handler(String qid);
}
