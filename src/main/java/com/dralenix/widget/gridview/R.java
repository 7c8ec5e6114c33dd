package com.dralenix.widget.gridview;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0c0013;
        public static final int define_AnimatedGridView=0x7f0c001a;
        public static final int library_AnimatedGridView_author=0x7f0c002d;
        public static final int library_AnimatedGridView_authorWebsite=0x7f0c002e;
        public static final int library_AnimatedGridView_isOpenSource=0x7f0c002f;
        public static final int library_AnimatedGridView_libraryDescription=0x7f0c0030;
        public static final int library_AnimatedGridView_libraryName=0x7f0c0031;
        public static final int library_AnimatedGridView_libraryVersion=0x7f0c0032;
        public static final int library_AnimatedGridView_libraryWebsite=0x7f0c0033;
        public static final int library_AnimatedGridView_licenseId=0x7f0c0034;
        public static final int library_AnimatedGridView_repositoryLink=0x7f0c0035;
    }
}
