package com.fensaren.module_common.calculator.model

/** The keyboard input a calculator entry starts from: nothing keyed in yet. */
class KeyboardInputModel
