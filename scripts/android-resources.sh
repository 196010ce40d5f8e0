#!/usr/bin/env bash
# Maven puts no AAR or apklib on a class path: this unpacks them (classes into target/classes, apklib
# sources into target/libs/*/src), then has Debian's aapt make R and target/resources.ap_ from the
# app's resources and every library's.
set -euo pipefail
cd "$(dirname "$0")/.."
libs=target/libs
rm -rf "$libs" target/generated-sources/r
mkdir -p "$libs" target/classes target/test-classes target/generated-sources/r
for f in target/deps/*.aar target/deps/*.apklib; do
	name=$(basename "${f%.*}")
	unzip -qo "$f" -d "$libs/$name"
	dest=target/classes
	case "$name" in androidx.test*) dest=target/test-classes;; esac
	if [ -f "$libs/$name/classes.jar" ]; then unzip -qo "$libs/$name/classes.jar" -d "$dest"; fi
done
# IcsLinearLayout's private hasDividerBeforeChildAt clashes with a hidden framework method of android-all
sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$libs"/com.viewpagerindicator.library-*/src/com/viewpagerindicator/IcsLinearLayout.java
res=()
for d in "$libs"/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
	--extra-packages android.support.v7.appcompat:de.hdodenhof.circleimageview:se.emilsjolander.stickylistheaders:android.support.v4.preferencefragment:com.viewpagerindicator:org.jraf.android.backport.switchwidget
# aapt writes a Manifest.java into every package because the manifest declares a permission; com.lordenex.Manifest is the app's own
find target/generated-sources/r -name Manifest.java -delete
