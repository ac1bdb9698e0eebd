// Stands in for JSR-211 javax.microedition.content.RequestListener: IapProvider.create() only tests
// that the class exists, as it does on the target phone.
package javax.microedition.content;

public interface RequestListener {
}
