// Stand-in for jamper91's WebService library: the callback that receives the answer's body.
package com.jamper91.WebService;

public interface Asynchtask {
	void processFinish(String result);
}
