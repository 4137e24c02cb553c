// Replacement for the location library's default provider configuration (not served).
package j.d.a.b.a;

public class a {
}
