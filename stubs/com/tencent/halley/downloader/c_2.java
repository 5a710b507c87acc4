/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): the task listener. a
 * completed, b length known, c failed, d paused, e progress, f started; g to m are callbacks of
 * the SDK that this stand-in never makes.
 */
package com.tencent.halley.downloader;

public interface c_2 {
    void a(b_2 task);

    void b(b_2 task);

    void c(b_2 task);

    void d(b_2 task);

    void e(b_2 task);

    void f(b_2 task);

    void g(b_2 task);

    void h(b_2 task);

    void i(b_2 task);

    void j(b_2 task);

    void k(b_2 task);

    void l(b_2 task);

    void m(b_2 task);
}
