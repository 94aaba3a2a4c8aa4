#!/bin/sh
# Unpacks the androidx aars and makes R with Debian's aapt (see README).
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
PKGS=""
for a in $T/aar/*.aar; do
	n=$(basename "$a" .aar)
	d=$T/aar-x/$n
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && unzip -q -o "$a" -d "$d"
	fi
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes "*.class"
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	PKGS="$PKGS${PKGS:+:}$p"
done
APPCOMPAT=$(ls -d $T/aar-x/appcompat-*)/res
CORE=$(ls -d $T/aar-x/core-1*)/res
sed -i '/android:lStar/d' $CORE/values/values.xml
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
	-J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res -S $APPCOMPAT -S $CORE -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
