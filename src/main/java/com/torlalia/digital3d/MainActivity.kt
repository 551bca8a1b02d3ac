package com.torlalia.digital3d

import androidx.appcompat.app.AppCompatActivity

/** The main screen that SplashActivity hands over to. */
class MainActivity : AppCompatActivity()
