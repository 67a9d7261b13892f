// Stand-in for Firebase Storage: StorageTask (b_2 = its snapshot: what was stored where).
package m7;

import java.io.File;

public abstract class s_2 {
    public static class b_2 {
        public final File file;
        public final long bytesTransferred;

        b_2(File file, long bytesTransferred) {
            this.file = file;
            this.bytesTransferred = bytesTransferred;
        }
    }
}
