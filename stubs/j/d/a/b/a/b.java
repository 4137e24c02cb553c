// Replacement for the location library's default provider configuration builder (not served).
package j.d.a.b.a;

public class b {
    public a h() { return new a(); }
}
