// Stand-in for Matisse's image engine (not served; the app names it com.zhihu.matisse.a.a.a): the system picker
// draws its own thumbnails, so the engine has nothing to load.
package com.zhihu.matisse.a.a;

public class a {
}
