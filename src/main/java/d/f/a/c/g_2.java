package d.f.a.c;

@Deprecated
public interface g_2 extends d.f.b.a.b.r.j_2 {
}
