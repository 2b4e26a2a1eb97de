/* Stand-in for the Turing risk SDK (see README): the installed packages, as the host lists them. */
package com.tencent.turingfd.sdk.base;

import java.util.List;

public interface ITuringPkgProvider {

    List<String> getPkgs();
}
