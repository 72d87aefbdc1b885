// Stand-in for ActiveAndroid's Application (com.activeandroid.app.Application), which no registry
// serves here. The app has no ActiveAndroid models, so there is no database to set up: it is a
// plain android.app.Application.
package com.activeandroid.app;

public class Application extends android.app.Application {
}
